/*
 * Replacement for the unit library's circular queue: a ring of fixed capacity. It is not
 * synchronized; callers lock around it.
 */
package com.integpg.janoslib.datastructures;

public class CircularQueue<E> {

    private final Object[] _elements;
    private int _head = 0;
    private int _size = 0;

    public CircularQueue(int capacity) {
        _elements = new Object[capacity];
    }

    /**
     * Throws IllegalStateException when the queue is full.
     */
    public void enqueue(E element) {
        if (_elements.length == _size) {
            throw new IllegalStateException("queue is full");
        }
        _elements[(_head + _size) % _elements.length] = element;
        _size++;
    }

    /**
     * The oldest element, or null when the queue is empty.
     */
    @SuppressWarnings("unchecked")
    public E dequeue() {
        if (0 == _size) {
            return null;
        }
        E element = (E) _elements[_head];
        _elements[_head] = null;
        _head = (_head + 1) % _elements.length;
        _size--;
        return element;
    }

    public int size() {
        return _size;
    }
}
