/*
 * Builds the readme page: getText() loads the installable units already present in
 * INSTALLER_USER_INSTALL_DIR. Then, for each key in the comma-separated
 * INSTALLER_CHOSEN_INSTALL_FEATURE_LIST, it finds the unit whose Key matches and gathers text from
 * files in that unit's directory. getFileContent() turns Readme.txt into HTML lines, and
 * getHtmlFileContent() copies the inner lines of Readme.html and, for Webtop, of two post-install
 * message files. Units without a match and missing files contribute nothing.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class InstallShowReadmePanel extends BaseTextPanel
{
	static final long serialVersionUID = 46L;
	public InstallShowReadmePanel(){}
	public boolean skip()
	{
		return false;
	}

	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_README_TITLE");
	}

	public String getText()
	{
		String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		
		try
		{
			// A failure is only logged; the lookup below still uses whatever getExistingIUs()
			// returns.
			FindExistingIUs.readExistingIUs(m_support, installDir);
		}
		catch(Exception ex)
		{
			LogFile.Log("No existing Ius found", 0);
		}
		
		InstallableUnits ius = FindExistingIUs.getExistingIUs();
		InstallableUnit iu = null;
		String ftrs = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		String ftr[] = ftrs.split(",");
		int length = ftr.length;
		String fontCol = getDefaultFontColor();
		String fs = "";
		String html = "<html>";
		for (int f = 0; f < length ; f++)
		{
			fs = "";
			iu = ius.containsValue("Key",ftr[f]);
			if (iu != null)
			{
				String location = iu.getDir();
				
				String txtContents = getFileContent(location, "Readme.txt");
				String readmefileContents = getHtmlFileContent(location, "Readme.html", true, false);
				
				// A heading with the unit's name is added only when the unit has readme content,
				// and always for Webtop, whose post-install messages follow.
				if(!txtContents.equals("") ||!readmefileContents.equals("") || ftr[f].equals("Webtop"))
				{
					html += GeneralUtils.getHTMLText(iu.getName(), fontCol,InstallerUtils.GENFONTFACE,InstallerUtils.XLARGE, true, false, false);
					html += "<br><br>";
				}	
					
				if(!txtContents.equals(""))
					html += GeneralUtils.getHTMLText(txtContents, fontCol,InstallerUtils.GENFONTFACE,InstallerUtils.NORMAL, true, false, false);

				if(!readmefileContents.equals(""))
					fs += readmefileContents;
					
				if(ftr[f].equals("Webtop"))
				{
					// This file keeps its opening <body> line and drops the closing one; the next
					// drops its opening line and keeps the closing one.
					fs += getHtmlFileContent(location, "postInstallMessage.htm", true, false);
					//this method will take care obly to remove the <body> tag if not needed
					fs += getHtmlFileContent(location, "postInstallMessage_genForms.htm", false, true);
				}
				html += GeneralUtils.getHTMLText(fs, fontCol,InstallerUtils.GENFONTFACE,InstallerUtils.NORMAL, false, false, false);
			}
		}
		return html;
	}
	
	/**
	 * Returns each line followed by <br> and endLine(), e.g. lines "a" and "b" give "a<br>" +
	 * endLine + "b<br>" + endLine. A missing file gives "", and a read error keeps the lines read
	 * so far.
	 */
	private String getFileContent(String fileLocation, String fileName)
	{
		StringBuffer content = new StringBuffer();

		BufferedReader in = null;
		try
		{
			String readMeFile = fileLocation + File.separator + fileName;
			File file = new File(readMeFile);
			if(file.exists())
			{
				in = new BufferedReader(new FileReader(readMeFile));
				String line = in.readLine();
				while(line!=null)
				{
					content.append(line + "<br>" + GeneralUtils.endLine());
					line = in.readLine();
				}
				// Closing again in finally has no effect, since closing a closed BufferedReader
				// does nothing.
				in.close();
			}			
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage(),20, e.getStackTrace());
		}
		finally
		{
			try
			{
				if(in != null )
				in.close();
			}
			catch (IOException e)
			{
				LogFile.Log(e.getMessage(),30);
			}	
		}

		return content.toString();

	}

	/**
     * @param fileLocation .
     * @param fileName .
     * @param addStartBodyTag specifies if the file content should start with "body" tag (tipically when it is the first html content added to a document) 
     * @param addBodyColoseTag specifies if the file must add the close "body" tag
		 * @return String
     **/
	private String getHtmlFileContent(String fileLocation, String fileName,boolean addStartBodyTag, boolean addBodyColoseTag)
	{
		// Keeps only the lines strictly between the line containing <HTML and the one containing
		// </HTML>, both matched case-insensitively. Lines containing <body or </body>, matched
		// case-sensitively, are dropped when the matching flag is false. E.g. <html>, <body>, Hi,
		// </body>, </html> with (true, false) gives "<body>" and "Hi", each followed by endLine().
		StringBuffer content = new StringBuffer();

		BufferedReader in = null;
		try
		{
			String readMeFile = fileLocation + File.separator + fileName;
			File file = new File(readMeFile);
			if(file.exists())
			{
				in = new BufferedReader(new FileReader(readMeFile));
				String line = in.readLine();
				boolean read = false;
				
					while(line!=null)
					{
						if(line.toUpperCase().contains("<HTML"))
						{
							// Skips the opening line at once, so none of its text is copied.
							line = in.readLine();
							read = true;
						}
						
						// Checked after the opening test, so the closing line itself is never
						// copied.
						if(line.toUpperCase().contains("</HTML>"))
							read = false;
						
						if(read)
						{
							if((line.contains("<body") && !addStartBodyTag) || (line.contains("</body>") && !addBodyColoseTag))
							{
								//do nothing
							}
							else if(line!=null)
							{
								content.append(line);
								content.append(GeneralUtils.endLine());
							}
						}
						
						line = in.readLine();
					}
				in.close();
			}			
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage(),20, e.getStackTrace());
		}
		finally
		{
			try
			{
				if(in != null )
				in.close();
			}
			catch (IOException e)
			{
				LogFile.Log(e.getMessage(),30);
			}	
		}

		return content.toString();

	}
	
}
