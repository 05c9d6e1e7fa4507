package model;

// 服务器的应答，data 为其 data 对象的 JSON 文本
public class Response {

    public int code;
    public String msg;
    public String data;
}
