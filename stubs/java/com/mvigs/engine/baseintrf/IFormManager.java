// Stand-in replacement of the outside engine (com.mvigs.engine): the form manager type (no members used).
package com.mvigs.engine.baseintrf;

public interface IFormManager {
}
