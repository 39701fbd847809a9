/*
 * A fixed-capacity FIFO byte buffer: enQueue appends at the end, and deQueue removes bytes from
 * the front and shifts the rest down to index 0, all under the object's lock.
 */
package unnamed;

import android.util.Log;

import java.io.Serializable;

public final class ByteQueue implements Serializable {
    private String tag = "sample_ByteBuffer";

    private byte[] buffer;
    private byte[] temp;
    private int size;

    /* Public constructor */
    public ByteQueue(int maxBufferSize){
        buffer = new byte[maxBufferSize];
        temp = new byte[maxBufferSize];
        size = 0;
    }

    public ByteQueue(){
        this(54576);
    }

    //현재 버퍼 사이즈 리턴메소드
    public synchronized int getSize(){ return size; }

    //버퍼에 데이터 삽입 메소드
    public synchronized void enQueue(byte[] array, int length){
        // Input that would overflow is dropped whole and only logged; the caller is not told.
        if(size + length > buffer.length){
            Log.e(tag, "EnQueue Exception");
            return;
        }
        System.arraycopy(array, 0, buffer, size, length);
        size += length;
    }

    //버퍼에서 데이터 가져오고 버퍼정리 메소드
    public synchronized void deQueue(byte[] return_array, int length){
        if(size < length){
            Log.e(tag, "DeQueue Exception");
            return;
        }

        byte[] array = new byte[length];

        System.arraycopy(buffer, 0, array, 0, length);
        System.arraycopy(buffer, length, temp, 0, (size - length));
        System.arraycopy(temp, 0, buffer, 0, size - length);
        size -= length;
        System.arraycopy(array, 0, return_array, 0, length);
    }
}
