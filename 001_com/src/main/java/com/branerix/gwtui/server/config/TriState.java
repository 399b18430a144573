package com.branerix.gwtui.server.config;

/** A yes/no setting that may also be left undefined (the backend's default then applies). */
public enum TriState
{
   UNDEFINED,
   FALSE,
   TRUE
}
