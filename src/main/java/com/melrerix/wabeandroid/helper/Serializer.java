/*
 * Writes an ArrayList to a file with Java object serialization and reads it back. Any I/O failure
 * is printed and swallowed: serializeArray then returns with nothing written, and deserializeArray
 * returns null.
 */
package com.melrerix.wabeandroid.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Serializer<T> {
	/**
	 * Every element must be Serializable; otherwise writeObject throws an IOException, which is
	 * only printed.
	 */
	public void serializeArray(ArrayList<T> objList, File file){
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
	        os.writeObject(objList);
        } catch(IOException e){
        	e.printStackTrace();
        }
	}
	public ArrayList<T> deserializeArray(File f){
        try (FileInputStream fis = new FileInputStream(f);
             ObjectInputStream is = new ObjectInputStream(fis)) {
	        // The cast is unchecked, so elements of the wrong type only fail with a
	        // ClassCastException once the caller uses them.
	        ArrayList<T> array = (ArrayList<T>) is.readObject();
	        return array;
        } catch(IOException e){
        	e.printStackTrace();
        } catch(ClassNotFoundException c){
        	System.out.println("Class not found");
        	c.printStackTrace();
        }
        return null;
	}
}
