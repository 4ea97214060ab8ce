package com.telvorix.ginrummy;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Make a serializable extension to the RectF class
 */
public class SerializableRectF extends RectF implements Serializable {

	private static final long serialVersionUID = -313168571524882198L;

	public SerializableRectF(float left, float top, float right, float bottom) {
		super(left,top,right,bottom);
	}
   
	/**
	 * RectF itself is not serializable, so its fields are written by hand.
	 * @param out
	 * @throws IOException
	 */
    private void writeObject(ObjectOutputStream out) throws IOException{
       // The write order left, right, top, bottom must match the read order in readObject.
       out.writeFloat(this.left);
       out.writeFloat(this.right);
       out.writeFloat(this.top);
       out.writeFloat(this.bottom);
    }

    /**
     * RectF is not serializable, so its no-argument constructor runs first on reading. These reads
     * then fill in the fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    	this.left = in.readFloat();
    	this.right = in.readFloat();
    	this.top = in.readFloat();
    	this.bottom = in.readFloat();
    }
	
}
