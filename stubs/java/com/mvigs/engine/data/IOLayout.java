// Stand-in replacement of the outside engine (com.mvigs.engine): opaque layout type (TranInfo's constructor argument).
package com.mvigs.engine.data;

public class IOLayout {
}
