/*
 * Stand-in for the maker's com.mathworks.instwiz.ChannelUser (not served by any registry):
 * marks a class that reads and writes its files through NIO channels.
 */
package com.mathworks.instwiz;

public interface ChannelUser
{
}
