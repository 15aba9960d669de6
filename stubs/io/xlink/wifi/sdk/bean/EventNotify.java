// Stand-in for the XLink Wi-Fi SDK's EventNotify bean: the app's onEventNotify reads nothing of it.
package io.xlink.wifi.sdk.bean;

public class EventNotify {
}
