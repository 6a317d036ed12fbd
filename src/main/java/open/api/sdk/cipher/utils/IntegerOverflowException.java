/*
 * Unchecked exception with no fields and only the implicit no-argument constructor.
 */
package open.api.sdk.cipher.utils;

public class IntegerOverflowException extends RuntimeException{
    
}
