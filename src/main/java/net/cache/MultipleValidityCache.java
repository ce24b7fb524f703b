package net.cache;

// rows: group, key, valid from, valid to, value
public class MultipleValidityCache extends MultipleCache {
}
