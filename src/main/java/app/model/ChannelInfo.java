package app.model;

public class ChannelInfo {
    public String channelCode;
}
