/*
 * Holds one process-wide, mutable list of integer lists, shared through a static field.
 */
package com.zenrano.ilcmylittlepony.util;

import java.util.ArrayList;

public class PixelArrays 
{
	public static ArrayList<ArrayList<Integer>> list = new ArrayList<ArrayList<Integer>>();
}
