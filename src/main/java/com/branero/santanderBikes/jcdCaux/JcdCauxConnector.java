/*
 * Fetches the bike stations of one contract from a JCDecaux-style REST endpoint and hands each
 * parsed Station to a caller-supplied StationRecivedAdvisor. Contract maps each city to the name
 * sent in the query and to a small integer id, and fromDbId turns that id back into the constant.
 * completeInfo builds the URL, reads the whole HTTP body into memory, parses it as a JSON array
 * and calls the advisor once per element, in array order. URL and I/O errors, and JSON errors
 * whose message gives a character position, reach the caller as ParseException.
 */
package com.branero.santanderBikes.jcdCaux;

import android.util.SparseArray;

import com.branero.santanderBikes.data.Station;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcdCauxConnector {

	static final private String apiKey="YOUR_JCDECAUX_API_KEY";
	
	static public enum Contract{
		Creteil(0),
		Marseille(1),
		Besancon(2),
		Rouen(3),
		BruxellesCapitale(4, "Bruxelles-Capitale"),
		CergyPontoise(5, "Cergy-Pontoise"),
		Lyon(6),
		Toyama(7),
		Santander(8),
		Goteborg(9),
		Nantes(10),
		Namur(11),
		Amiens(12),
		Paris(13),
		Ljubljana(14),
		Valence(15),
		Stockholm(16),
		Nancy(17),
		Seville(18),
		Mulhouse(19),
		Luxembourg(20),
		Toulouse(21);
		
		/**
		 * Keyed by dbId and filled in the static block below, after every constant exists;
		 * fromDbId returns null for an id with no constant.
		 */
		static SparseArray<Contract> resolver = new SparseArray<Contract>(Contract.values().length);
		
		static{
			for(Contract c:Contract.values()){
				resolver.put(c.dbId, c);
			}
		}
		
		/**
		 * Used where the API name differs from the Java identifier, e.g. BruxellesCapitale is sent
		 * as Bruxelles-Capitale.
		 */
		private Contract(int dbId, String id) {
			this.dbId=dbId;
			this.value=id;
		}
		/**
		 * The API name is the constant's own identifier, e.g. Lyon is sent as Lyon.
		 */
		private Contract(int dbId) {
			this.dbId=dbId;
			this.value=name();			
		}
		
		public int dbId;
		public String value;
		
		/**
		 * Returns value, so string concatenation in completeInfo puts the API name, not the
		 * identifier, into the query.
		 */
		@Override
		public String toString() {
			return value;
		}
		
		public static Contract fromDbId(int id){
			return resolver.get(id);
		}
	}
	
	public static void completeInfo(Contract contract, StationRecivedAdvisor advisor) throws ParseException{
		System.err.println("Pideiendo:"+contract);
		// The server comes from the "jcdcaux.servidor" system property, by default JCDecaux's.
		String sUrl=System.getProperty("jcdcaux.servidor", "https://api.jcdecaux.com")+"/vls/v1/stations?contract=";
		sUrl+=contract;
		sUrl+="&apiKey="+apiKey;
		
		InputStream input;
		URL url;
		try {
			url = new URL(sUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			  urlConnection.setRequestMethod("GET");
			  urlConnection.setRequestProperty("accept","application/json");
		   urlConnection.connect();
		    input = urlConnection.getInputStream();
		int bufferSize = 512;     
	    BufferedInputStream in = new BufferedInputStream(input);        
	    byte [] b = new byte[bufferSize];             
	    int totalJson=0;
	    
	    ByteArrayOutputStream sb = new ByteArrayOutputStream();
	    // Reads until read returns -1. The whole body is decoded once, so a character split
	    // between two chunks of 512 bytes stays whole.
	    while (true)    
	    {         
	    	int readed = in.read(b);
	    	if (readed <= 0) {
	    		break;
	    	}
	    	totalJson+=readed;
	    	sb.write(b, 0, readed);
	    }        
	    input.close();
	    
	    String jsonStr = sb.toString("UTF-8");
	    try{
	       // The advisor is called while parsing, so if a later element fails, the earlier
	       // stations have already been delivered.
	       JSONArray stations = new JSONArray(jsonStr);
	       for(int i=0; i<stations.length();i++){
	    	   JSONObject station = stations.getJSONObject(i);
	    	   Station st = new Station(station);
	    	   advisor.newStationParsed(st);
	       }
	    }catch (JSONException e) {
			String errorStr=e.getMessage();
			String aBuscar=" at character ";
			String aBuscar2=" of";
			// Takes the position from a message such as "... at character 120 of ...". With margin
			// 30, that prints characters 90 to 150, cut at the ends of the body.
			int ini = errorStr.indexOf(aBuscar);
			int fin = errorStr.indexOf(aBuscar2);
			// Only a message with both markers leads to ParseException; any other JSON error is
			// printed and completeInfo returns normally with whatever stations were already
			// delivered.
			if(ini>=0 && fin>=0){
				String strPoscion=errorStr.substring(ini+aBuscar.length(), fin);
				int intPos=Integer.parseInt(strPoscion);
				int margen=30;
				System.err.println("String erronea: "+jsonStr.subSequence(Math.max(0, intPos-margen), Math.min(jsonStr.length(), intPos+margen)));
				throw new ParseException();
			}
			System.err.println("Error:"+e.getMessage());
		}
	    
	    
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new ParseException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParseException();
		}
			
	}
}
