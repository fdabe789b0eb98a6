package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.utils.OrgTokenStandardizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class is *NOT* intended to be called during regular execution.
 * 
 * It is *ONLY* for generating the Fortune1000.cls output file (first argument)
 * from an input file of company names (second argument).
 */
public class Fortune1000clsGenerator {

    private static final long serialVersionUID = 1L;

    /**
     * Expects the output path, then the input path; fewer than two arguments throws.
     */
    public static void main(String[] args) throws Exception {
        // The output file is created or emptied first, so a missing input leaves it empty.
        PrintWriter tmpOut = new PrintWriter(new File(args[0]));
        BufferedReader in = null;
        try {
        	in = new BufferedReader(new FileReader(args[1]));
        	String line = in.readLine();
            //if the first line is a known abbreviation key, write its value with and without dots
        	if (OrgTokenStandardizer.abbreviationsMap.keySet().contains(line)) {
        		String abbrev = OrgTokenStandardizer.abbreviationsMap.get(line).toString();
        		tmpOut.println(abbrev);
                // replaceAll takes a regex, so the dot is escaped.
                abbrev = abbrev.replaceAll("\\.","");
        		tmpOut.println(abbrev);
        	}
	        while (line != null)
	        {
	        	line = OrgTokenStandardizer.processStringForStandardization(line);
	            tmpOut.println(line);
	            line = in.readLine();
	        }
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	tmpOut.close();
        	if (in != null) {
        		in.close();
        	}
        }
    }

}
