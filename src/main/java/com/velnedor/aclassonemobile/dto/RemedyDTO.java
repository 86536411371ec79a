package com.velnedor.aclassonemobile.dto;

/**
 * This class has no fields or methods and carries no data.
 */
public class RemedyDTO {
}
