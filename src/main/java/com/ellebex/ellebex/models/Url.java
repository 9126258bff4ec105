package com.ellebex.ellebex.models;

/**
 * Data of the link request (ApiService.getlink), which no screen calls; its answer is not read.
 */
public class Url {
}
