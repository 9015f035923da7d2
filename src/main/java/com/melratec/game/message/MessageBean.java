/*
 * Pairs a message string with its type string in public mutable fields. Equality and hashing both
 * use the two values, so equal beans match in hashed collections.
 */
package com.melratec.game.message;

/**
 * Message with its type.
 */
public final class MessageBean {

    public String message ;

    public String messageType;


    public MessageBean(String message, String messageType){
        this.message = message ;
        this.messageType = messageType ;
    }


    @Override
    public final String toString(){

        return "MessageBean{"
                + "message='"
                + this.message
                + '\''
                + ", messageType='"
                + this.messageType
                + '\''
                + '}';

    }


    @Override
    public final boolean equals(Object o){
        if ((o instanceof MessageBean)) {
            MessageBean messageBean = (MessageBean)o;
            return messageBean.message.equals(this.message) && messageBean.messageType.equals(this.messageType);
        }
        return false;
    }


    @Override
    public final int hashCode(){
        // A null field counts as 0, and message is weighted by 31. For example, "a" and "b" give
        // 31·97 + 98 = 3105.
        return 31 * (this.message == null ? 0 : this.message.hashCode())
                + (this.messageType == null ? 0 : this.messageType.hashCode());
    }
}
