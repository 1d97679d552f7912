/*
 * Root evaluator type whose examine runs one check without returning a result.
 */
package kr.torvavik.phantom.lib.detection.item;

public abstract class Evaluator {

    protected Evaluator() { }
    public abstract void examine();
}
