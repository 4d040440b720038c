package com.branero.santanderBikes.data;

/**
 * Receives load progress. CarrilesData always finishes with 100.
 */
public interface ProgressInterface {
	
	/**
	 *@param progreso - 0 a 100 siendo 100 el completado 
	 */
	void actualizaProgreso(int progreso);
}
