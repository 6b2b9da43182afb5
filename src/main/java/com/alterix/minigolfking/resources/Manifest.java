/*
 * Holds the GCM C2D_MESSAGE permission name as a constant.
 */
package com.alterix.minigolfking.resources;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String C2D_MESSAGE = "com.alterix.minigolfking.permission.C2D_MESSAGE";
  }
}
