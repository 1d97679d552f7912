/*
 * Posts a report request to "/report_doubtful" and parses the reply into a ReportDoubtfulResponse,
 * following the same serialize, post and parse path as the registration messenger.
 */
package kr.torvavik.phantom.lib.Message;

public class ReportDoubtfulMessenger extends Messenger {
    private static final String uri="/report_doubtful";

    public ReportDoubtfulMessenger(String host, int port) {
        super(host, port, uri);
    }

    public ReportDoubtfulMessenger(String host) {
        super(host, 0, uri);
    }

    @Override
    public ReportDoubtfulResponse send(Request request) throws Exception {
        return parseResponse(post(convertRequestToParam(request)));
    }

    @Override
    protected String convertRequestToParam(Request request) {
        // The request's own toJSONString output is sent unchanged as the post body.
        return request.toJSONString();
    }

    @Override
    protected ReportDoubtfulResponse parseResponse(String responseString) throws Exception {

        ReportDoubtfulResponse response = new ReportDoubtfulResponse();
        response.fromJSONString(responseString);
        return response;
    }
}
