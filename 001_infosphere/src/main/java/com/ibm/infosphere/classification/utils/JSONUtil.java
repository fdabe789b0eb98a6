package com.ibm.infosphere.classification.utils;

import com.ibm.infosphere.classification.dataclasses.definition.DataClass;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArtifact;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The utility class to load a JSON artifact from a JSON resource file located in the classpath,
 * and to convert data classes to JSON.
 */
public class JSONUtil {
	
	/**
	 * Slf4j Logger
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(JSONUtil.class);
					
					
        /**
         * Method that accepts a json resource file name, converts it into Json artifact and returns the same.
         * @param fileClasspath The resource with which to load the accompanying JSON artifact
         * @return The JSON artifact 
         */
        public static JSONArtifact getJsonArtifact(String fileClasspath) {
		
		// The name is resolved from the class-path root by the class loader, so it takes no
		// leading slash. An absent resource yields a null stream.
		InputStream formatSpecsInputStream = JSONUtil.class.getClassLoader().getResourceAsStream(fileClasspath);		
		JSONArtifact json = null;
		try{
			json = JSON.parse(formatSpecsInputStream);
		}catch(Exception e){
			 IOError ioi= null;
			   LOGGER.error("Cannot load the JSON file: "+e.getLocalizedMessage(), e);
			   // Every parse failure is rethrown as IOError, which is an Error, so callers
			   // catching only Exception will not intercept it.
			   ioi = new IOError(e);
			   throw ioi;			 
		}finally{
			if(formatSpecsInputStream != null){
				try{
					formatSpecsInputStream.close();
				}catch(IOException e){
					LOGGER.warn("Cannot close the JSON file stream: "+e.getLocalizedMessage(), e);
				}
			}
		}
		return json;
	}
	
	
	/**
	 * 
	 * @param dataClass  DataClass Object
	 * @return dataClass DataClass Object converted to JSON string
	 */
	
	public static String getDataClassAsJSON(DataClass dataClass) throws Exception{

		// A new mapper is built on every call. INDENT_OUTPUT makes the result multi-line and
		// pretty-printed.
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationConfig.Feature.INDENT_OUTPUT);

		String jsonForm = "";		

		try {
			jsonForm = mapper.writeValueAsString(dataClass);
		} catch (IOException excp) {
			LOGGER.error("Exception occurred while converting DataClass to JSON " + excp.getMessage(), excp);
			throw excp;
		}
		
		return jsonForm;
	}
	
	/*
	 * Converts each DataClass of the list to its JSON string.
	 */
   public static List<String> getDataClassAsJSON(List<DataClass> dataClasses) throws Exception{

	   // One string per data class, in input order. An empty list gives an empty list, and the
	   // first failure aborts the whole conversion.
	   List<String> dataClassesAsJson = new ArrayList<String>();

	   for (DataClass dataClass : dataClasses) {
		   dataClassesAsJson.add(getDataClassAsJSON(dataClass));
	   }
	   return dataClassesAsJson;
   }
	

}
