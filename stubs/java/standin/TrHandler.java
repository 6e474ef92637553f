// Stand-in replacement of the outside trading gateway: the hook through which each TR of the stand-in gateway
// (StandInGateway) is answered. Other stand-in files add TRs with StandInGateway.register(trCode, handler).
package standin;

/**
 * Answers one TR request. Runs on the connection's own thread; the request is already decrypted, merged and
 * inflated, and any brief signature is taken off the body. Return null to send no reply (the client then waits
 * for its timeout); a thrown exception becomes a system-error reply (RTcommand '1') carrying its text.
 */
public interface TrHandler {
	TrReply handle(TrRequest request) throws Exception;
}
