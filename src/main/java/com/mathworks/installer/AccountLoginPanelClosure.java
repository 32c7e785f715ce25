package com.mathworks.installer;

class AccountLoginPanelClosure {}
