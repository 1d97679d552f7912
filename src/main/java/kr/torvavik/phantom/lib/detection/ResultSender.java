/*
 * Sends a detection result to a fixed server and port and returns the server's reply. Each send
 * wraps the result in a request and creates a new messenger, so no connection state carries over
 * between calls. Any failure reaches the caller as an exception.
 */
package kr.torvavik.phantom.lib.detection;

import kr.torvavik.phantom.lib.Message.DetectionResult;
import kr.torvavik.phantom.lib.Message.DetectionResultMessenger;
import kr.torvavik.phantom.lib.Message.DetectionResultRequest;
import kr.torvavik.phantom.lib.Message.DetectionResultResponse;

public class ResultSender {

    private String server;
    private int port;

    public ResultSender(String server, int port) {
        this.server = server;
        this.port = port;
    }

    public DetectionResultResponse send(DetectionResult detectionResult) throws Exception {
        DetectionResultRequest detectionResultRequest = new DetectionResultRequest(detectionResult);
        DetectionResultMessenger detectionResultMessenger = new DetectionResultMessenger(server, port);
        DetectionResultResponse detectionResultResponse = detectionResultMessenger.send(detectionResultRequest);
        return detectionResultResponse;
    }
}
