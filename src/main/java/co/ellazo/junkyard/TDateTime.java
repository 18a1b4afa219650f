package co.ellazo.junkyard;

import java.util.Date;

/**
 * Moment of construction; getTime() gives epoch milliseconds.
 */
public class TDateTime extends Date {
}
