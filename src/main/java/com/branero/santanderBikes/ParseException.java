package com.branero.santanderBikes;

/**
 * Excepcion provocada al tratar de leer datos que no son como se
 * espera.
 */
@SuppressWarnings("serial")
public class ParseException extends Exception {

}
