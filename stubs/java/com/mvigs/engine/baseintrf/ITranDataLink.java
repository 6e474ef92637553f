// Stand-in replacement of the outside engine (com.mvigs.engine): the TR result callback interface.
package com.mvigs.engine.baseintrf;

import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;

/** Receives the results of one TR request; called on the main thread by the library's RequestHandler. */
public interface ITranDataLink {
	void onRequestData(RequestTranData tranData);

	void onMessageData(MessageDataInfo messageInfo);

	void onReleaseData(int nRqId);

	void onRequestTimeout(int nRqId);

	void onSystemError(MessageDataInfo messageInfo);

	void onSystemWarning(MessageDataInfo messageInfo);
}
