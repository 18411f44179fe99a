/*
 * Hands objects from producer threads to consumer threads through a circular queue created with
 * capacity 128, and get blocks until an element is available. Both put and get lock the queue
 * object, which also serves as the monitor for wait and notifyAll.
 */
package com.lanlarex.janoslib.collections;

import com.integpg.janoslib.datastructures.CircularQueue;

import java.io.IOException;
import java.io.InterruptedIOException;

public class BlockingQueue<E> {

    private final CircularQueue<E> _queue = new CircularQueue<>(128);

    private String _name = "BLOCKING QUEUE";

    public void setName(String name) {
        _name = name;
    }

    public void put(E object) throws Exception {
        synchronized (_queue) {
            _queue.enqueue(object);
            _queue.notifyAll();
        }
        Thread.sleep(1);
    }

    public E get() throws IOException {
        synchronized (_queue) {
           // The wait sits in a loop because a woken consumer may find the queue already emptied
           // by another consumer.
           while (0 == _queue.size()) {
               try {
                   _queue.wait();
               } catch (InterruptedException ex) {
                   // Interruption surfaces as an InterruptedIOException carrying the queue's name.
                   throw new InterruptedIOException(_name + " interrupted");
               }
           }
           return _queue.dequeue();
        }
    }


    public int size() {
        return _queue.size();
    }

    
}
