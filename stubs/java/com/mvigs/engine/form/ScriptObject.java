// Stand-in replacement of the outside engine (com.mvigs.engine): opaque script object type (no members used).
package com.mvigs.engine.form;

public class ScriptObject {
}
