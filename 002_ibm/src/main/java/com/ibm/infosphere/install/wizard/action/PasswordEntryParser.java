/*
 * Keeps one shared list of password entry class names for the encryption action. The constructor
 * fills it through init(), which reads a classpath resource one name per line; reset() clears the
 * list before rereading, since init() only appends. init2() is a second loader that empties the
 * list and fills it from the text of each defineClass element one level under the XML root.
 * getPasswordEntries() returns the list field itself, so later resets show up in a list already
 * fetched.
 */
package com.ibm.infosphere.install.wizard.action;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Collects the password entry definition classes for password encryption.
 * 
 *
 */
public class PasswordEntryParser
{
	// the config xml file to define the password variable for encryption.
	final static String passwordDefinition = "com/ibm/infosphere/install/wizard/PasswordDefinition.xml";
	// The resource that lists the password entry definition classes, one per line.
	String pwdFileName = "passwordManagement.pwd";
	
	/**
	 * Built when the class is initialized, so the resource is read once unless reset() runs.
	 */
	static PasswordEntryParser passwordEntryParser = new PasswordEntryParser();
	List<String> classes = new ArrayList<String>();
	private PasswordEntryParser()
	{
		init();
	}
	
	public static PasswordEntryParser getInstance()
	{
		return passwordEntryParser;
	}
	
	public static void reset()
	{
		passwordEntryParser.classes.clear();
		passwordEntryParser.init();
	}
	
	public List getPasswordEntries()
	{
		return classes;
	}
	
	String defineClass = "defineClass";
	Document doc;
	Node root;
	public void init()
	{
		BufferedReader br = null;
		try
		{
			InputStream is = ClassLoader.getSystemResourceAsStream(pwdFileName);
			br = new BufferedReader( new InputStreamReader(is) );
			// Reading stops at end of stream or at the first empty line, so a name after a blank
			// line is never collected.
			String clazz = br.readLine();
			clazz = clazz.trim();
			
			while(clazz != null && !clazz.equals(""))
			{
				classes.add(clazz);
				clazz = br.readLine();
			}
		} 
		catch (Exception e)
		{
			// Any read error ends loading quietly and keeps the names added before it.
			return;
		}
		finally
		{
			try
			{
				if(br != null) br.close();
			} catch (Exception e) {}
		}
	}
	public void init2()
	{
		 classes.clear();
		InputStream is = ClassLoader.getSystemResourceAsStream(passwordDefinition);
		if(is == null)
		{
			System.out.println("InputStream of passwordDefinition is null");
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Node nodePasswordEntry;
		Node defineClassNode;
		try
		{
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			root = doc.getFirstChild();

			nodePasswordEntry = root.getFirstChild();
			String value = "";
			while(nodePasswordEntry != null)
			{
				if (nodePasswordEntry.getNodeType() == Node.ELEMENT_NODE)
				{
					defineClassNode = nodePasswordEntry.getFirstChild();
					while(defineClassNode != null)
					{
						// Only element children named defineClass count; text nodes and other
						// elements between them are passed over.
						if(defineClassNode.getNodeType() == Node.ELEMENT_NODE && defineClass.equals(defineClassNode.getNodeName()))
						{
							value = defineClassNode.getTextContent();
							
							classes.add( value );
							System.out.println( value );
						}
						defineClassNode = defineClassNode.getNextSibling();
					}
				}
				nodePasswordEntry = nodePasswordEntry.getNextSibling();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args)
	{
		// Calling getInstance forces class initialization, which runs the constructor and so
		// init() once.
		getInstance();
	}
}
