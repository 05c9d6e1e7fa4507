/*
 * Carries the server's msg as the exception message, and getErrorMsg returns it.
 */
package exception;

// 服务器拒绝了请求
public class ApiException extends Exception {

    public ApiException(String errorMsg) {
        super(errorMsg);
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
