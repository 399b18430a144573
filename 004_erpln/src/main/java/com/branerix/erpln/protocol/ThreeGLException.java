package com.branerix.erpln.protocol;

/**
 * The 3GL application (the bshell side) did not behave as the protocol expects.
 */
public class ThreeGLException extends Exception
{
   private static final long serialVersionUID = 1L;

   public ThreeGLException(String a_message)
   {
      super(a_message);
   }
}
