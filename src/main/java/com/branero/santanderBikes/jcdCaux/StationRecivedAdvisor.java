/*
 * Callback that completeInfo invokes once for each parsed station, in response order.
 */
package com.branero.santanderBikes.jcdCaux;

import com.branero.santanderBikes.data.Station;

public interface StationRecivedAdvisor {

	void newStationParsed(Station station);
	
}
