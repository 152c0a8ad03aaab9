/*
 * Builds AFMedNetwork objects, each holding a name, a class name, a numeric network id and a
 * string-to-string parameter map, from a JSON array passed either as text or as a parsed
 * JSONArray. Both factory methods walk the array in order. They skip entries lacking name, class
 * or id, drop entries whose id is not an integer, and log each skip. The constructor is private,
 * so the factories are the only way to make instances, and the getters return the stored fields.
 */
package com.norvinex.adUnitJAR.mediation;

import com.norvinex.appbooster.jar.af_Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a Mediation Network and its parameters.
 *
 */
public class AFMedNetwork {

	private static final String CLASS_TAG = "AFAdSDK.AFMedNetwork";
	
	private String m_name;
	private String m_className;
	private int m_networkId;
	/**
	 * Holds the keys and values of the entry's parameters object, and is an empty map rather than
	 * null when the entry has none.
	 */
	private Map<String, String> m_parameters;
	
    /*
     * Static method, returns an array of AFMedNetwork instances built from a JSon Array representing Mediation Networks properties
     */
    public static ArrayList<AFMedNetwork> networksFromJson(String json)
    {
     	// Filled in array order and returned even when parsing fails part way, so callers get the
     	// entries that came before the failure, or an empty list if the text is not a JSON array.
     	ArrayList<AFMedNetwork> networks = new ArrayList<AFMedNetwork> ();
        
     	try
     	{
	        JSONArray jsonNetworks = new JSONArray(json);
	        
	        for(int i = 0; i < jsonNetworks.length(); i++)
	        {
	        	JSONObject jsonCurNetwork = jsonNetworks.getJSONObject(i);
	        	
	        	String name = jsonCurNetwork.optString("name", null);
	        	String className = jsonCurNetwork.optString("class", null);
	        	String id = jsonCurNetwork.optString("id", null);
	        	// The parameters value is re-parsed from its string form, so a value that is not
	        	// an object (say a plain string) throws here, and the outer catch then ends the
	        	// whole loop instead of skipping only this entry.
	        	JSONObject jsonParameters = jsonCurNetwork.has("parameters") ? new JSONObject(jsonCurNetwork.get("parameters").toString()) : null;
	        	
	        	// Ignore networks with incomplete info
	        	if (name == null || className == null || id == null)
	        	{
	        		af_Log.d(CLASS_TAG, "ignoring incomplete network definition for json: " + jsonCurNetwork); 
	        	}
	        	else
	        	{
	        		HashMap<String, String> parameters = new HashMap<String, String> ();
	        		Integer nNetworkId = 0;
	        		 
	        		// Parameters are collected into a hashmap of strings
	        		if (jsonParameters != null)
	        		{
	        			@SuppressWarnings("unchecked")
						Iterator<String> params = jsonParameters.keys();
	        			
	        			while (params.hasNext())
	        			{
	        				String n = params.next();
	        				// getString turns non-string values into text, so {"timeout": 5} is
	        				// stored as "5".
	        				String v = jsonParameters.getString(n);
	        				parameters.put(n, v);
	        			}
	        		}
	        			
	        		try
	        		{
	        			// A non-numeric id such as "abc" throws NumberFormatException here, and
	        			// the inner catch skips just this entry while the loop goes on.
	        			nNetworkId = Integer.parseInt(id);
	        			af_Log.d(CLASS_TAG, "add network with name=" + name + ", className=" + className + ", id=" + nNetworkId + ", parameters=" + parameters);
	        			AFMedNetwork network = new AFMedNetwork(name, className, nNetworkId, parameters);
	        			networks.add(network);
	        		}
	        		catch(Exception e)
	        		{
	        			af_Log.d(CLASS_TAG, "exception parsing network ID for json " + jsonCurNetwork);
	        		}
	        	}
	        }
        }
        catch(Exception e)
        {
        	af_Log.d(CLASS_TAG, "exception in networksFromJson(): " + e.toString());
        }

        return networks;
    }
    
    /*
     * Static method, returns an array of AFMedNetwork instances built from a JSon Array representing Mediation Networks properties
     */
    public static ArrayList<AFMedNetwork> networksFromJsonArray(JSONArray jsonNetworks)
    {
     	// Follows the same per-entry rules as networksFromJson; a null array throws on length(),
     	// which the catch turns into an empty list.
     	ArrayList<AFMedNetwork> networks = new ArrayList<AFMedNetwork> ();
        
     	try
     	{
	        for(int i = 0; i < jsonNetworks.length(); i++)
	        {
	        	JSONObject jsonCurNetwork = jsonNetworks.getJSONObject(i);
	        	
	        	String name = jsonCurNetwork.optString("name", null);
	        	String className = jsonCurNetwork.optString("class", null);
	        	String id = jsonCurNetwork.optString("id", null);
	        	JSONObject jsonParameters = jsonCurNetwork.has("parameters") ? new JSONObject(jsonCurNetwork.get("parameters").toString()) : null;
	        	
	        	// Ignore networks with incomplete info
	        	if (name == null || className == null || id == null)
	        	{
	        		af_Log.d(CLASS_TAG, "ignoring incomplete network definition for json: " + jsonCurNetwork); 
	        	}
	        	else
	        	{
	        		HashMap<String, String> parameters = new HashMap<String, String> ();
	        		Integer nNetworkId = 0;
	        		 
	        		// Parameters are collected into a hashmap of strings
	        		if (jsonParameters != null)
	        		{
	        			@SuppressWarnings("unchecked")
						Iterator<String> params = jsonParameters.keys();
	        			
	        			while (params.hasNext())
	        			{
	        				String n = params.next();
	        				String v = jsonParameters.getString(n);
	        				parameters.put(n, v);
	        			}
	        		}
	        			
	        		try
	        		{
	        			nNetworkId = Integer.parseInt(id);
	        			af_Log.d(CLASS_TAG, "add network with name=" + name + ", className=" + className + ", id=" + nNetworkId + ", parameters=" + parameters);
	        			AFMedNetwork network = new AFMedNetwork(name, className, nNetworkId, parameters);
	        			networks.add(network);
	        		}
	        		catch(Exception e)
	        		{
	        			af_Log.d(CLASS_TAG, "exception parsing network ID for json " + jsonCurNetwork);
	        		}
	        	}
	        }
        }
        catch(Exception e)
        {
        	af_Log.d(CLASS_TAG, "exception in networksFromJson(): " + e.toString());
        }

        return networks;
    }
    
	/**
	 * Called only from the two factories, which have already checked name, class and id; the
	 * parameter map is stored as given, not copied.
	 */
	private AFMedNetwork(String name, String className, int networkId, Map<String, String> parameters)
	{
		m_name = name;
		m_className = className;
		m_networkId = networkId;
		m_parameters = parameters;
	}

	public String getName()
	{
		return m_name; 
	}

	public String getClassName()
	{
		return m_className; 
	}

	public int getNetworkid()
	{
		return m_networkId; 
	}
	
	public Map<String, String> getParameters()
	{
		// Returns the stored map itself, so changes made by a caller are seen by this instance.
		return m_parameters;
	}
	
}
