/*
 * Holds the application's custom C2D_MESSAGE permission name as a constant.
 */
package com.zaltanex.pocketprep;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pocketprep.hiset.permission.C2D_MESSAGE";
  }
}
