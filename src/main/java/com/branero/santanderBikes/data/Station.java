/*
 * A map marker for one bike-sharing station, carrying its live counts and a rating for walkers
 * (bikes to take) and cyclists (free spots). It is built from a feed JSONObject or from a binary
 * record written by serialize. Both paths end in setAvailableBikes and setFreeSpots, which refresh
 * the text forms and recompute the ratings. The favourite flag is kept in the "favoritos"
 * SharedPreferences under "fav"+id. isTheSame compares only the fixed data, so a counts-only
 * change keeps the same object.
 */
package com.branero.santanderBikes.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.branero.santanderBikes.ApplicationContextProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class Station extends OverlayItem implements Comparable<Station>{
	
	private static final String DEBUG_TAG = "Station";
	
	private int id;
	private String name;
	private String availableBikesString;
	private String freeSpotsString;
	private int availableBikes;
	private int freeSpots;
	private boolean open;
	private Puntuacion andando, enBici;
	private boolean favorita;
	private int bikeStands;

    public enum Puntuacion{
		noDisponible,
		muyBueno,
		bueno,
		malo,
		muyMalo,
	}
	
	public Station(JSONObject station) throws JSONException{
		// The point starts at 0,0 and is set from "position" below.
		super("", "", new GeoPoint(0, 0));
	    id = station.getInt("number");
	    name = station.getString("address");
	 
	    JSONObject pos = station.getJSONObject("position");
	    double lng = pos.getDouble("lng");
	    double lat = pos.getDouble("lat");
	    // Degrees times one million, truncated to int. Example: 43.4623 becomes 43462300.
	    mGeoPoint.setLatitudeE6((int) (lat * 1E6));
	    mGeoPoint.setLongitudeE6((int) (lng*1E6));
	 
	    bikeStands = station.getInt("bike_stands");
	 
	    String status = station.getString("status");
	    // Any status other than "OPEN" counts as closed.
	    if (status != null) {
	      if (status.equals("OPEN")) {
	        open = true;
	      } else {
	        open = false;
	      }
	    } else{
	      open = false;
	    }
	 
	    // Set after open and bikeStands, because the ratings read both.
	    setAvailableBikes(station.getInt("available_bikes"));
	    setFreeSpots(station.getInt("available_bike_stands"));
	    SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
	    favorita =  pref.getBoolean("fav"+id, false);
	}

	/**
	 * The cycling rating is free spots as a share of stands: 0 gives muyMalo, under 20 gives malo,
	 * under 30 gives bueno, otherwise muyBueno. A closed station gets -1 and "?".
	 */
	private void calculaPuntuacionEnBici() {
		if(!open){
			enBici = Puntuacion.noDisponible;
			freeSpots = -1;
			freeSpotsString = "?";
			
		}else{
			// Example: 5 free of 20 stands is 5 / 0.2 = 25, so bueno.
			int pc = (int)(freeSpots / (bikeStands /100.0));
			if(pc == 0){
				enBici = Puntuacion.muyMalo;
			}else if(pc<20){
				enBici = Puntuacion.malo;
			}else if(pc < 30){
				enBici = Puntuacion.bueno;
			}else{
				enBici = Puntuacion.muyBueno;
			}
		}
	}

	/**
	 * Same thresholds as calculaPuntuacionEnBici, applied to available bikes. Example: 3 of 20 is
	 * 15, so malo.
	 */
	private void calculaPuntuacionAndando() {
		if(!open){
			andando = Puntuacion.noDisponible;
			availableBikes = -1;
			availableBikesString = "?";
		}else{
			int pc = (int)(availableBikes / (bikeStands /100.0));
			if(pc == 0){
				andando =  Puntuacion.muyMalo;
			}else if(pc < 20){
				andando =  Puntuacion.malo;
			}else if(pc < 30){
				andando =  Puntuacion.bueno;
			}else{
				andando =  Puntuacion.muyBueno;
			}
		}
	}

	public int getId() {
		return id;
	}
	
	public String getStationName() {
		return name;
	}
	
	public String getAvailableBikesString(){
		return availableBikesString;
	}
	
	public String getFreeSpotsString(){
		return freeSpotsString;
	}
	
	public int getAvailableBikes(){
		return availableBikes;
	}
	
	public int getFreeSpots(){
		return freeSpots;
	}
	
	public boolean isFavorita() {
		return favorita;
	}
	
	public void setAvailableBikes(int availableBikes) {
		this.availableBikes = availableBikes;
		// The text is set before the rating, so for a closed station the rating's "?" overwrites
		// it.
		availableBikesString = ""+availableBikes;
		calculaPuntuacionAndando();
	}

	public void setFreeSpots(int freeSpots) {
		this.freeSpots = freeSpots;
		freeSpotsString = "" + freeSpots;
		calculaPuntuacionEnBici();
	}
	
	/**
	 * Stored at once with commit(), so the flag survives a restart and new Station objects pick it
	 * up.
	 */
	public void setFavorita(boolean fav) {
		this.favorita = fav;
		SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed =  pref.edit();
	    ed.putBoolean("fav"+id, fav);
	    ed.commit();
	}

	public String toString() {
	    String stringToReturn = "--------------\n";
	 
	    stringToReturn += "Station Name: " + name + "\n";
	    stringToReturn += "id: " + id + "\n";
	    stringToReturn += "Location: " + mGeoPoint.toString() + "\n";
	    stringToReturn += "Open: " + open + "\n";
	    stringToReturn += "Available Bikes: " + availableBikes + "\n";
	    stringToReturn += "Free Spots" + freeSpots;
	 
	    return stringToReturn;
	}

    public Station(DataInputStream is) throws IOException {
        super("", "", new GeoPoint(0, 0));
        deSerialize(is);
        SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
        // Read after deSerialize, because the key needs the restored id.
        favorita =  pref.getBoolean("fav"+id, false);
    }

    /**
     * Record layout: int id, one length byte, name bytes, int longitude E6, int latitude E6, then
     * bikes, spots and stands as shorts, and the open flag. deSerialize reads it back in this
     * order.
     */
    public void serialize(DataOutputStream os) throws IOException {
	    os.writeInt(id);
        byte[] buff = name.getBytes();
        os.write(buff.length);
        if(buff.length > 255){
            throw new Error("Cagada!!");
        }
        os.write(name.getBytes());
        int lon = mGeoPoint.getLongitudeE6();
        int lat = mGeoPoint.getLatitudeE6();
        os.writeInt(lon);
        os.writeInt(lat);
        os.writeShort(availableBikes);
        // Closed stations hold -1 here. It is written as short -1 and read back as -1.
        os.writeShort(freeSpots);
        os.writeShort(bikeStands);
        os.writeBoolean(open);
    }

    private void deSerialize(DataInputStream is) throws IOException {
        id = is.readInt();
        int nChars = is.read();
        byte[] buff = new byte[nChars];
        is.read(buff);
        name = new String(buff);
        int lon = is.readInt();
        int lat = is.readInt();
        mGeoPoint.setLatitudeE6(lat);
        mGeoPoint.setLongitudeE6(lon);
        int bikes = is.readShort();
        int spots = is.readShort();
        bikeStands = is.readShort();
        open = is.readBoolean();
        // Setters come last, so the ratings use the restored open flag and stand count.
        setAvailableBikes(bikes);
        setFreeSpots(spots);
    }

    @Override
    public int compareTo(Station another) {
	    // Orders by latitude only, south to north. Two stations at the same latitude compare as 0
	    // whatever their ids.
	    return (mGeoPoint.getLatitudeE6() > another.mGeoPoint.getLatitudeE6()) ? 1 :
                (mGeoPoint.getLatitudeE6() < another.mGeoPoint.getLatitudeE6()) ? -1 : 0;
    }


    public boolean isTheSame(Station another) {
        // Counts and the open flag are left out, so a station whose numbers changed is still the
        // same station.
        return (id == another.id &&
                name.equals(another.name) &&
                mGeoPoint.equals(another.mGeoPoint) &&
                bikeStands == another.bikeStands);
    }

    public Puntuacion getPuntuacionAndando() {
        return andando;
    }

    public Puntuacion getPuntuacionEnBici() {
        return enBici;
    }
}
