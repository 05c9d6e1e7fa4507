package http.callback;

// 请求被取消时的信息
public class ErrorInfo {
}
