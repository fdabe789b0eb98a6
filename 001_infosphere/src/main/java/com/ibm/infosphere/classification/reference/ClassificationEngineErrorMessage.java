/*
 * Defines the classification engine's error codes and resolves each code's message text once,
 * while the enum constants are created. Each text is looked up by constant name in the
 * ResourceBundle named by DATACLASS_CLASSIFICATION_ERROR_MESSAGES_RESOURCE, and a nested holder
 * caches that bundle across constants. Callers then fill in a message with getMessage.
 */
package com.ibm.infosphere.classification.reference;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum ClassificationEngineErrorMessage {
    
        /**
         * Each constant's name is also its message key in the bundle, so a new constant needs a
         * matching key.
         */
        CLASSIFICATION_ENGINE_REQUIRED_ATTRIBUTE_MISSING
      , CLASSIFICATION_ENGINE_REQUIRED_ARGUMENT_MISSING
      , CLASSIFICATION_ENGINE_RESERVED_PROVIDER_NAME_USED
      , CLASSIFICATION_ENGINE_ERROR_LOADING_CLASSIFIER
      , CLASSIFICATION_ENGINE_ERROR_GETTING_RESOURCE
      , CLASSIFICATION_ENGINE_CLASS_ID_ALREADY_IN_USE
      , CLASSIFICATION_ENGINE_NOT_A_COLUMN_CLASSIFIER
      , CLASSIFICATION_ENGINE_UNSUPPORTED_CLASSIFIER
      , CLASSIFICATION_ENGINE_INVALID_VALUE
      , CLASSIFICATION_ENGINE_ILLEGAL_ARGUMENT
        //..Add New Errors Here
      ;

      // lazy initialization for ResourceBundle of error messages
      private final static class errorResourceBundle {
          private static ResourceBundle  bundle = null;
          /**
           * Returns the cached bundle; when loading fails, bundle stays null, so every later call
           * invokes getBundle again.
           */
          private static final ResourceBundle getResourceBundle() {
              if (bundle != null) {
                  return bundle;
              }
              try {
                  bundle = ResourceBundle.getBundle(DataClassificationEngineConstants.DATACLASS_CLASSIFICATION_ERROR_MESSAGES_RESOURCE);
              }
              catch (MissingResourceException mre) {
                  ; // ignore the exception
              }
              return bundle;
          }
      }
      private final String messagePattern;
      // constructor to initialize the message pattern of each constant
      private ClassificationEngineErrorMessage() {
          String msg = null;
          // A missing bundle or key never throws; the constant gets a text starting with its name
          // instead.
          if(errorResourceBundle.getResourceBundle()==null) {
              msg = this.name() + " - ResourceBundle not found for ErrorMessages ...";
          }
          else {
              try {
                  msg = errorResourceBundle.getResourceBundle().getString(this.name());
              } catch(MissingResourceException mre) {
                  msg = this.name() + " - ErrorMessages missing from ResourceBundle...";    		  
              }
          }
          this.messagePattern = msg;
      }
      // used to gain access to error message texts
      @Override
      public String toString() { return this.name() + " : " + messagePattern; }
      /**
       * Fills the {0}, {1} ... placeholders of the pattern with args via MessageFormat; the
       * fallback texts contain no braces and come back unchanged.
       */
      public String getMessage( Object... args) { return MessageFormat.format(messagePattern, args); }
      public String getMessagePattern() { return this.messagePattern; }

}
