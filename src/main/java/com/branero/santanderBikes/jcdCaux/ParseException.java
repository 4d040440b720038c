/*
 * Checked exception without a message that completeInfo throws when downloading or parsing fails.
 */
package com.branero.santanderBikes.jcdCaux;

public class ParseException extends Exception {

}
