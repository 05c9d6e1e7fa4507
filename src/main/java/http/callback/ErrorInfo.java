package http.callback;

// 请求被取消时的信息（目前没有请求会被取消）
public class ErrorInfo {
}
