package com.soltebex.util;

import android.location.Location;

/**
 * Targeting that the networks which take it receive: an age (-1 for none), a gender and a location.
 */
public class MNGPreference {

	public enum MNGGender {
		MNGGenderUnknown, MNGGenderMale, MNGGenderFemale
	}

	private int age = -1;
	private MNGGender gender = MNGGender.MNGGenderUnknown;
	private Location location;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public MNGGender getGender() {
		return gender;
	}

	public void setGender(MNGGender gender) {
		this.gender = gender;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
