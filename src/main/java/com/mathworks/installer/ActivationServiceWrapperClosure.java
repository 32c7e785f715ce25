package com.mathworks.installer;

// Empty marker class.
class ActivationServiceWrapperClosure {}
