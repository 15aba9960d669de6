/*
 * Represents a home identified by a string id, holding its gateways and the one that is selected.
 * toJson writes the id, name, selection flag and a gateway array, using the key constants. Each
 * gateway entry carries mac, access key, admin flag and whether it equals selectGw. Equality and
 * hashing use only the id.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String ID="id";
	public static final String NAME="name";
	public static final String GW="gw";
	public static final String ISSELECT="isSelect";
	
	public static final String ISADMIN="isAdmin";
	
	public static final String ACCESSKEY="accesskey";
	
	
	ArrayList<Gateway> gateways;
	String name;
	boolean isSelect=false;
	String id;
	private Gateway selectGw;
	public Gateway getSelectGw() {
		return selectGw;
	}
	public Home(String id) {
		this.id=id;
	}
	@Override
	public boolean equals(Object o) {
		// The argument is cast directly, so it must be a Home; two homes are equal when their ids
		// are equal.
		Home last=(Home) o;
		return  last.getId().equals(id);
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public JSONObject toJson(){
		JSONObject jsonObject=null;
		JSONArray gwArray;
		try {
			
			jsonObject=new JSONObject();
			jsonObject.put(ID, id);
			jsonObject.put(NAME, name);
			jsonObject.put(ISSELECT, isSelect);
			
			 gwArray=new JSONArray();
			// A home with no gateway list still gets an empty gw array.
			if (gateways!=null) {
				for(Gateway gateway:gateways){
					
					JSONObject gwJo = new JSONObject();
					gwJo.put("mac", gateway.getMacAddress());
					// Gateway.equals decides which entry is marked as the selected one.
					if (selectGw!=null && selectGw.equals(gateway)) {
						gwJo.put(ISSELECT, true);
					}else {
						gwJo.put(ISSELECT, false);
					}
					gwJo.put(ISADMIN, gateway.isAdmin());
					gwJo.put(ACCESSKEY, gateway.getAccessKey());
					gwArray.put(gwJo);
				}
			}
			jsonObject.put(GW, gwArray);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject=null;
		}
		
		return jsonObject;
	}
	
	
	public void setSelectGw(Gateway selectGw) {
		this.selectGw = selectGw;
	}
	
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ArrayList<Gateway> getGateways() {
		// Created on demand so callers can add to the returned list directly.
		if (gateways==null) {
			gateways=new ArrayList<Gateway>();
		}
		return gateways;
	}
	public void setGateways(ArrayList<Gateway> gateways) {
		this.gateways = gateways;
	}
	public void setGateways(Gateway data) {
		if (gateways==null) {
			gateways=new ArrayList<Gateway>();
		}
		// Gateway.equals decides duplicates; an equal gateway is not added a second time.
		if (!gateways.contains(data)) {
			gateways.add(data);
		}
		
	}
	
	
	

}
