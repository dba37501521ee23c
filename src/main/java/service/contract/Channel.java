/*
 * Joins Endpoint and Session into one type, declaring no members of its own.
 */
package service.contract;

import base.Endpoint;

public interface Channel extends Endpoint, Session {
}
