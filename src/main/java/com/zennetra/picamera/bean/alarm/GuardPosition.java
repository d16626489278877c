/*
 * Represents a stored pan-tilt preset with x, y and z coordinates, a name, an enable flag and an
 * id, read from JSON. It can be copied, built from a PtzLocation, and checked against a
 * PtzLocation to see whether that location is this enabled preset.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.query.PtzLocation;

@TargetJsonORM
public class GuardPosition {
	public GuardPosition() {}

	/**
	 * A null source leaves every field at its default: coordinates, id and enable 0, and name
	 * null.
	 */
	public GuardPosition(GuardPosition other) {
		if (other != null) {
			this.enable = other.enable;
			this.positionX = other.positionX;
			this.positionY = other.positionY;
			this.positionZ = other.positionZ;
			this.name = other.name;
			this.id = other.id;
		}
	}

	/**
	 * Takes x, y and the location's index as id and sets z to 0; name and enable keep their
	 * defaults, so the new preset reads as disabled until enable is set to 1.
	 */
	public GuardPosition(PtzLocation location) {
		this.positionX = location.getPositionX();
		this.positionY = location.getPositionY();
		this.id = location.getIndex();
		this.positionZ = 0;
	}

	@SerializedName("x")
	private int positionX;
	@SerializedName("y")
	private int positionY;
	@SerializedName("z")
	private int positionZ;
	@SerializedName("name")
	private String name;
	@SerializedName("enable")
	private int enable;
	@SerializedName("id")
	private int id;

	public int getEnable() {
		return enable;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public int getPositionZ() {
		return positionZ;
	}

	/**
	 * Only an enabled preset, with enable equal to 1, can match, and z and name are ignored; for
	 * example, a preset with id 2 at x 10, y 20 matches a location with index 2 at 10, 20.
	 */
	public boolean matchesPosition(PtzLocation location) {
		if (location == null) {
			return false;
		}
		return enable == 1 && location.getIndex() == id
				&& location.getPositionX() == positionX
				&& location.getPositionY() == positionY;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public void setPositionZ(int positionZ) {
		this.positionZ = positionZ;
	}

	@Override
	public String toString() {
		return "GuardPosition{" +
				"enable=" + enable +
				", x=" + positionX +
				", y=" + positionY +
				", z=" + positionZ +
				", name='" + name + '\'' +
				", id=" + id +
				'}';
	}
}
