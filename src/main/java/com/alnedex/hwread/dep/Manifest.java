/*
 * Declares one custom permission name as a string constant for code to reference.
 */
package com.alnedex.hwread.dep;

public final class Manifest {
  public static final class permission {
    public static final String LAUNCHER_RECEIVE = "com.alnedex.hwread.permission.LAUNCHER_RECEIVE";
  }
}
