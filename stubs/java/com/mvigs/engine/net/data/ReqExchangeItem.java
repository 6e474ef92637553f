// Stand-in replacement of the outside engine (com.mvigs.engine): opaque extra header item (no members used).
package com.mvigs.engine.net.data;

public class ReqExchangeItem {
}
