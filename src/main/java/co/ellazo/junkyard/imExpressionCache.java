package co.ellazo.junkyard;

/**
 * Owner of imExpressions; it holds nothing yet.
 */
public class imExpressionCache {
}
