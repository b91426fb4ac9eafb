/*
 * Unchecked exception that can carry an EcmApiError. Constructors taking an error store it and use
 * its description as the message unless a custom text is passed; the plain-message constructors
 * leave it null, which is what isServiceError tests.
 */
package com.welrivex.api.common.exception;

public class EcmApiException extends RuntimeException{

    private static final long serialVersionUID = 583546929022336121L;
    
    
    private EcmApiError serviceError;

    public EcmApiException(String message) {
        super(message);
    }

    public EcmApiException(String messsage, Throwable throwable) {
        super(messsage, throwable);
    }

    public EcmApiException(EcmApiError serviceError) {
        super(serviceError.getDescription());
        this.serviceError = serviceError;
    }

    public EcmApiException(EcmApiError serviceError, Throwable throwable) {
        super(serviceError.getDescription(), throwable);
        this.serviceError = serviceError;
    }
    
    /**
     * Keeps the error constant but uses the given text as the message in place of its description.
     */
    public EcmApiException(EcmApiError serviceError, String customDescription) {
        super(customDescription);
        this.serviceError = serviceError;
    }

    public EcmApiError getServiceError() {
        return serviceError;
    }

    public boolean isServiceError() {
        return serviceError != null;
    }


}
