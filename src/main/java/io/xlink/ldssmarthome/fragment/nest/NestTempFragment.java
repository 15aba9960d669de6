package io.xlink.ldssmarthome.fragment.nest;

/**
 * Declared by NestParentActivity and never created; a thermostat's page is NestHomeAwayFragment.
 */
public class NestTempFragment {
}
