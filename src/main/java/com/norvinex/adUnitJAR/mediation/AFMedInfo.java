/*
 * Holds targeting details that the banner view hands to adapters through
 * bannerViewCustomEventInformation: a location, a birth date, a gender and a string map. Setters
 * return this, so calls chain. Defaults are a location of 0.0 longitude and 0.0 latitude, a birth
 * date equal to the moment of construction, gender None and an empty map. Getters return the held
 * objects themselves, so a caller that changes the returned map or location changes this instance.
 */
package com.norvinex.adUnitJAR.mediation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AFMedInfo
{
	public static enum AFMedInfoGender
	{
		AFMedInfoGenderNone,
		AFMedInfoGenderMale,
		AFMedInfoGenderFemale,
	}
	
	public static class AFMedInfoLocation
	{
		private double m_longitude;
		private double m_latitude;
		
		public double getLongitude()
		{
			return m_longitude;
		}
		
		public AFMedInfoLocation setLongitude(double longitude)
		{
			m_longitude = longitude;
			return this;
		}
	
		public double getLatitude()
		{
			return m_latitude;
		}
		
		public AFMedInfoLocation setLatitude(double latitude)
		{
			m_latitude = latitude;
			return this;
		}
	}
	

	private AFMedInfoLocation m_location = (new AFMedInfoLocation()).setLongitude(0.0).setLatitude(0.0);
	private Date m_birthDate = new Date();
	private AFMedInfoGender m_gender = AFMedInfoGender.AFMedInfoGenderNone;
	private Map<String, String> m_customMap = new HashMap<String, String>();


	public AFMedInfoLocation getLocation()
	{
		return m_location;
	}

	public AFMedInfo setLocation(AFMedInfoLocation location)
	{
		m_location  = location;
		return this;
	}

	public Date getBirthDate()
	{
		return m_birthDate;
	}

	public AFMedInfo setBirthDate(Date birthDate)
	{
		m_birthDate = birthDate;
		return this;
	}

	public AFMedInfoGender getGender()
	{
		return m_gender;
	}

	public AFMedInfo setGender(AFMedInfoGender gender)
	{
		m_gender = gender;
		return this;
	}

	public Map<String, String> getCustomMap()
	{
		return m_customMap;
	}

	public AFMedInfo setCustomMap(Map<String, String> customMap)
	{
		m_customMap = customMap;
		return this;
	}
}
