/*
 * An immutable record: the constructor stores the four references as given, without checks, and
 * the final fields cannot be reassigned.
 */
package com.ralrovex.common;

/**
 * An orthophoto file found on disk: its path, the plane box it covers, the index tile it matches
 * and the first tile of its area, which is the area's newest release.
 */
public class OrthoPictureFile {

	public final String path;
	public final GeoUtils.BoundingBox box;
	public final OrthoTile tile;
	public final OrthoTile firstTileOfArea;

	public OrthoPictureFile(String path, GeoUtils.BoundingBox box, OrthoTile tile, OrthoTile firstTileOfArea) {
		this.path = path;
		this.box = box;
		this.tile = tile;
		this.firstTileOfArea = firstTileOfArea;
	}
}
