// Stand-in replacement of the outside engine (com.mvigs.engine): the real-time push callback interface.
package com.mvigs.engine.baseintrf;

import com.mvigs.engine.net.data.RequestRealData;

/** Receives real-time pushes for the codes and keys it registered. */
public interface IRealDataLink {
	void onDataReceived(RequestRealData realData);
}
