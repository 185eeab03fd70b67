package com.obvelor.util;

import java.util.Stack;

/**
 * A stack used as a last-in, first-out queue.
 */

public class LIFOQueue extends Stack {
}
