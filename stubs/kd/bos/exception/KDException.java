// Stand-in for the platform's unchecked exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
}
