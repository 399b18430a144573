/*
 * Reads the worktop_trees resource string from the backend and turns its tokens into tree flags on
 * the given UserInfo.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.shared.UserInfo;

import java.util.StringTokenizer;

public class GetResourceCall extends BackendFunctionCall
{
  public GetResourceCall(BaanDLLCall a_dllcall)
  {
    super(a_dllcall);
  }

  public void doCall(UserInfo a_userInfo) throws BaanDLLCallException
  {
    Parameter resource = new Parameter("resource", "in");
    resource.setValue("worktop_trees");
    initDllCall("ottdllreadmenu", "getresource", "string", new Parameter[] { resource });
    execute();
    String result = getCall().getReturnStringValue();
    // set the right tree toggle depending on the result
    handleResult(a_userInfo, result);
  }

  /**
   * Splits the string on spaces. An empty or all-space result turns on the menu tree. Otherwise MB
   * turns on the menu tree and PB turns on the process tree, matched case-insensitively, and other
   * tokens are ignored. Flags are only ever set to true here, so "pb mb" sets both and nothing is
   * cleared.
   */
  private void handleResult(UserInfo a_userInfo, String result)
  {
    StringTokenizer tokenizer = new StringTokenizer(result, " ");
    if (tokenizer.countTokens() == 0)
    {
      // if empty => set menuTree
      a_userInfo.setMenuTree(true);
    } else {
	    while (tokenizer.hasMoreTokens()) 
	    {
	    	String tree = tokenizer.nextToken();
	    	// MB set Menu tree
	    	if ( tree.equalsIgnoreCase("MB")) 
	    	{
	    		a_userInfo.setMenuTree(true);
	    	}        		
	    	// PB set Process tree
	    	if ( tree.equalsIgnoreCase("PB")) 
	    	{
	    		a_userInfo.setProcessTree(true);
	    	}        		
	    }
    }
  }
}
