package com.belrolio.encryption.entity.base;

import com.google.gson.Gson;
import com.belrolio.encryption.service.PropertiesService;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class BaseEntity <T>{
	
	protected String asemblyID ;
	
	/**
	 * Every subclass construction calls PropertiesService.initProperties.
	 */
	public BaseEntity() {
		PropertiesService.initProperties();
	}
	
/**
 * Only fields declared on clazz itself are listed, static ones included, each once. Fields a=1,
 * b=2 on class Foo give "Foo [ {a:1,b:2}". On an exception, the text built so far is returned.
 */
public static String DynamictoString(Class<?> clazz , Object obj) {
		
		StringBuilder sb = new StringBuilder();
		try {
            Field[] aClassFields = clazz.getDeclaredFields();
            sb.append(clazz.getSimpleName()+" [ ");
        	sb.append("{");
        	String st="";		  
            for(Field f : aClassFields){
                String fName = f.getName();
                f.setAccessible(true); ///...... some Object field has private access !!!!  so..... must change to   Field Access Level        
                st+=fName+":"+f.get(obj)+",";
             }
            // drop the trailing comma
            if (!st.isEmpty()) {
                st = st.substring(0, st.length()-1);
            }
            sb.append(st+"}");
        } catch(Exception e) {
            e.printStackTrace();
        }
		return sb.toString();
	}

	/**
	 * Needs a scrollable ResultSet. On failure the exception is printed and 0 is returned. An
	 * empty set also gives 0. On success the cursor is left before the first row.
	 */
	public static int getRecordCount(ResultSet data) {
		int size =0;
		try {
			data.last();
			size = data.getRow();
			data.beforeFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return size;
	}
	public static String JsonFormatString(Object obj) {
		return new Gson().toJson(obj);
	}
	
	/**
	 * Each element's toString must be a JSON object, since Arrays.toString joins them into an
	 * array literal. If parsing fails, the ParseException is thrown as the cause of an
	 * IllegalArgumentException. An empty array returns "". For header "user", {"id":1} gives
	 * "<user><id>1</id></user>". Two records give
	 * "<user><data><id>1</id></data><data><id>2</id></data></user>".
	 */
	public static String FormatDatatoXml(String header,Object[] content){
		JSONParser parser = new JSONParser();
		JSONArray json = null;
		try {
			json = (JSONArray) parser.parse(Arrays.toString(content));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		
		String data = "data";
		String conv = "";
		Iterator<?> i = json.iterator();
		// a single record uses the header as its element name, several are wrapped in it
		if(json.size()>1) {
			conv += "<"+header+">";
		}else {
			data = header;
		}

		while( i.hasNext()) {
		   JSONObject myObject = (JSONObject) i.next();
		   conv += "<"+data+">";
		   Set<?> keys = myObject.keySet();
		   Iterator<?> a = keys.iterator();
		   while(a.hasNext()) {
		      String key = (String) a.next();
		      Object value = myObject.get(key);
		      // "&" is replaced first so the entities added after it are not escaped again. Keys
		      // are not escaped.
		      String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

		      conv += "<"+key+">"+text+"</"+key+">";
		   }
		   conv += "</"+data+">";
		}
		
	    if(json.size()>1) {
			conv += "</"+header+">";
		}
	    
		return conv;
	}
	
}
